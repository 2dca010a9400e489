package ru.pelraro.jproto.base;

/**
 * Root of every protocol request; TResponse is the type its reply is parsed into.
 */
public abstract class BaseRequest<TResponse> {
}
