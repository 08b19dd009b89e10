package com.Quatevel.Romanticos.kpop;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a client bound in the same process the service instance. The reference is weak so that a
 * binder kept by the system does not keep a destroyed service.
 */
public class ServiceBinder<T> extends Binder {
	private final WeakReference<T> service;

	public ServiceBinder(T service) {
		this.service = new WeakReference<>(service);
	}

	public T getService() {
		return service.get();
	}
}
