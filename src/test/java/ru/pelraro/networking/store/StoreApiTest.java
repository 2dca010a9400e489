package ru.pelraro.networking.store;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import loopback.MessengerServer;
import ru.pelraro.instantmessanger.dao.persist.store.ShortListAnswer;
import ru.pelraro.instantmessanger.dao.persist.store.SimpleAnswer;
import ru.pelraro.instantmessanger.network.RequestCallback;
import ru.pelraro.instantmessanger.network.RequestManager;
import ru.pelraro.instantmessanger.network.RequestResult;

import static org.junit.Assert.assertEquals;

public class StoreApiTest {

    @Test
    public void storeRequestsReachTheStoreAndBuyingTwiceConflicts() throws Exception {
        MessengerServer server = MessengerServer.start("devkey", 0);
        try {
            StoreApi.invalidateCache();
            server.store.addPack(3, "Cats", 2);
            ShortListAnswer shortList = StoreApi.getShortListRequest().getResponse().result;
            assertEquals(200, shortList.status);
            assertEquals(Integer.valueOf(3), shortList.data.get("Cats"));

            final BlockingQueue<Integer> statuses = new ArrayBlockingQueue<Integer>(2);
            RequestCallback<SimpleAnswer> callback = new RequestCallback<SimpleAnswer>() {
                @Override
                public void onSuccess(RequestResult<SimpleAnswer> response) {
                    statuses.add(response.result.status);
                }

                @Override
                public void onError() {
                    statuses.add(0);
                }

                @Override
                public void onPostponed() {
                }
            };
            ProfileParams profiles = new ProfileParamsBuilder("100").add("100").build();
            RequestManager manager = new RequestManager();
            manager.execute(new FreeBuyRequest<SimpleAnswer>(profiles, "store/freebuy", "&product=pack3", SimpleAnswer.class), callback);
            manager.execute(new FreeBuyRequest<SimpleAnswer>(profiles, "store/freebuy", "&product=pack3", SimpleAnswer.class), callback);
            assertEquals(Integer.valueOf(200), statuses.poll(10, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(409), statuses.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }
}
