/*
 * A generic builder contract, implemented by EmailToPDFConvertor.Builder.
 */
package com.dalteria.search.ext;

/**
 * Builds an object once its parts are set.
 */
public interface ObjectBuilder<T> {

	T build();
}
