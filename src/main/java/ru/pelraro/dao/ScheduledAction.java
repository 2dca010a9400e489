/*
 * Plain holder for one SCHEDULED_ACTION row. The full constructor takes values in table column
 * order (kind, profileId, contact, data, tag, then messageId, hold and reqId), not in field order.
 */
package ru.pelraro.dao;

public class ScheduledAction {

	public Long rowId;
	public String kind;
	public long messageId;
	public boolean hold;
	public String profileId;
	public String contact;
	public String tag;
	public String data;
	long reqId;

	public ScheduledAction() {
	}

	public ScheduledAction(Long rowId, String kind, String profileId, String contact,
			String data, String tag, long messageId, boolean hold, long reqId) {
		this.rowId = rowId;
		this.kind = kind;
		this.profileId = profileId;
		this.contact = contact;
		this.data = data;
		this.tag = tag;
		this.messageId = messageId;
		this.hold = hold;
		this.reqId = reqId;
	}
	
}
