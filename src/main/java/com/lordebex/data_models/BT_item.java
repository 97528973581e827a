package com.lordebex.data_models;

import org.json.JSONObject;

/*
One item of the app: a screen, or a row of a screen, with the JSON it was configured with.
*/
public class BT_item {

	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	private int itemIndex = 0;
	/**
	 * Null until setJsonObject, which holds the object itself: later changes to it show to every
	 * reader of this item. BT_strings gives defaults while it is null.
	 */
	private JSONObject jsonObject = null;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemNickname() {
		return itemNickname;
	}

	public void setItemNickname(String itemNickname) {
		this.itemNickname = itemNickname;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
