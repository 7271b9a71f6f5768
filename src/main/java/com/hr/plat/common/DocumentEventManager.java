/*
 * Pairs one request context with one event dispatcher, both fixed at construction; DataListView
 * reads the pool, request and root path from the context.
 */
package com.hr.plat.common;

public class DocumentEventManager {

	private RequestBean docContex;

	private DocumentEventDispatcher docEventDispatcher;

	public DocumentEventManager(RequestBean docContex, DocumentEventDispatcher docEventDispatcher) {
		super();
		this.docContex = docContex;
		this.docEventDispatcher = docEventDispatcher;

	}

	public static void main(String[] args) {

	}

	public RequestBean getDocContex() {
		return docContex;
	}

	public DocumentEventDispatcher getDocEventDispatcher() {
		return docEventDispatcher;
	}

}
