package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import loopback.MessengerServer;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.request.GetPermitDenyRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.WimRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactActionsTest {
    @Test
    public void quantityTextPicksThePluralForm() {
        assertEquals("1 contact", ContactActions.formatQuantityText(1));
        assertEquals("5 contacts", ContactActions.formatQuantityText(5));
    }

    @Test
    public void ignoreThenUnignoreGoesThroughTheServerAndNeedsASession() throws Exception {
        MessengerServer server = MessengerServer.start(WimRequest.defaultSessionKey, 0);
        try {
            server.addAccount("100", "tok100", "key100", "+7100", "Ann");
            ICQProfile profile = new ICQProfile("100", "u@x");
            ICQContact bob = profile.getIcqContact("200", "Bob", true);
            assertFalse(ContactActions.togglePermitDeny(App.getInstance(), bob));
            WimConnection c = profile.statusMapper.connection;
            c.session.sessionInfo.token = "tok100";
            c.session.sessionInfo.sessionKey = "key100";
            assertTrue(c.execute(new StartSessionRequest("tok100", "dev1", 1, "pns", Arrays.asList("im"),
                    Collections.<String>emptyList(), new Capabilities(), System.currentTimeMillis() / 1000)).isSuccess());
            for (boolean ignored : new boolean[]{true, false}) {
                assertTrue(ContactActions.togglePermitDeny(App.getInstance(), bob));
                for (int i = 0; i < 100 && bob.isIgnored() != ignored; i++) {
                    Thread.sleep(50);
                }
                assertEquals(ignored, bob.isIgnored());
                assertEquals(ignored, c.execute(new GetPermitDenyRequest()).ignores.contains("200"));
            }
        } finally {
            server.stop();
        }
    }
}
