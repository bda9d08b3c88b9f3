package com.nd.commplatform.friend;

/**
 * Gives the text by which an item is indexed (its display name).
 */
public interface ItemConverter<T> {

	String convert(T item);
}
