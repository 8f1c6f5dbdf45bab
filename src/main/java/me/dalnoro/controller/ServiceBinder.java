/*
 * A binder that carries the DalnoroService it was built with in a package-visible field.
 */
package me.dalnoro.controller;

import android.os.Binder;

public final class ServiceBinder extends Binder {
        final DalnoroService service;

    	public ServiceBinder(DalnoroService service) {
    	    this.service = service;
    	}
    }
