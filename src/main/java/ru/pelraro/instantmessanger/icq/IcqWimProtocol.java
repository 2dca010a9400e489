package ru.pelraro.instantmessanger.icq;

import ru.pelraro.jproto.wim.WimProtocol;

/** The messenger's WIM protocol, as App.createWimProtocol makes it. */
public class IcqWimProtocol extends WimProtocol {
}
