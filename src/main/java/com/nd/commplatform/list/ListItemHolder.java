package com.nd.commplatform.list;

/**
 * Base of the row holders that ListPagingHelper keeps in each row view's tag. The helper sets the
 * row position before every bind.
 */
public class ListItemHolder {

	private int position = -1;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
