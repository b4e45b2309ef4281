/*
 * Implements CookieStore by passing every call to a store kept per thread, so cookies added on one
 * thread are not seen on another. All instances share the static ThreadLocal, and purge drops the
 * calling thread's store so its next call starts with an empty one.
 */
package com.sap.support.connectivity.b1.connection;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class DomainCookieStore implements CookieStore {


	/**
	 * Each thread's store is created on first use from a new CookieManager's in-memory store.
	 */
	private static final ThreadLocal<CookieStore> stores = new ThreadLocal<CookieStore>() {

		@Override
		protected synchronized CookieStore initialValue() {
			return new CookieManager().getCookieStore();
		}

	};

	public void add(URI uri, HttpCookie cookie) {
		store().add(uri, cookie);
	}

	public List<HttpCookie> get(URI uri) {
		return store().get(uri);
	}

	public List<HttpCookie> getCookies() {
		return store().getCookies();
	}

	public List<URI> getURIs() {
		return store().getURIs();
	}

	public boolean remove(URI uri, HttpCookie cookie) {
		return store().remove(uri, cookie);
	}

	public boolean removeAll() {
		return store().removeAll();
	}

	private CookieStore store() {
		return stores.get();
	}

	public void purge() {
		stores.remove();
	}

}
