/*
 * Carries the title id, message id, optional image id and format arguments for an OK alert.
 * DefaultCustomHandler.sendShowOkAlertMsg stores one in a Message's obj field, and
 * showOkAlertDialog casts it back to build the dialog.
 */
package com.caldeto.rcmobile.view.base;

/**
 * Auxiliary class used to sendShowOkAlertMsg to our DefaultCustomHandler
 */
public class AlertDialogParamHolder {

	private Integer titleId;

	private Integer messageId;

	private Integer imageId;

	/**
	 * Passed as the varargs of Context.getString when the message is formatted; an empty array
	 * formats with no arguments.
	 */
	private Object[] messageFormatParams;

	public AlertDialogParamHolder(Integer titleId, Integer messageId, Integer imageId, Object... messageFormatParams) {
		setTitleId(titleId);
		setMessageId(messageId);
		setImageId(imageId);
		setMessageFormatParams(messageFormatParams);
	}

	/**
	 * Leaves imageId null; sendShowOkAlertMsg builds its holder with this form.
	 */
	public AlertDialogParamHolder(Integer titleId, Integer messageId, Object... messageFormatParams) {
		setTitleId(titleId);
		setMessageId(messageId);
		setImageId(null);
		setMessageFormatParams(messageFormatParams);
	}

	public Integer getTitleId() {
		return titleId;
	}

	public void setTitleId(Integer titleId) {
		this.titleId = titleId;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public Integer getImageId() {
		return imageId;
	}

	public void setImageId(Integer imageId) {
		this.imageId = imageId;
	}

	public Object[] getMessageFormatParams() {
		return messageFormatParams;
	}

	public void setMessageFormatParams(Object[] messageFormatParams) {
		this.messageFormatParams = messageFormatParams;
	}
}
