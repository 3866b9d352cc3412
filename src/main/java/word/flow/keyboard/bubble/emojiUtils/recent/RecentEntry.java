/*
 * In-memory copy of one row of the recent table; changing its fields does not touch the database
 * until a caller writes the entry back.
 */
package word.flow.keyboard.bubble.emojiUtils.recent;

public class RecentEntry {
	
	private long id;
	
	private String icon;
	
	/**
	 * Adds one to the count held in this object only.
	 */
	public void incrementCount() {
		this.count += 1;
	}

	private String text;
	
	private long count;

	public RecentEntry(String text, String icon, long count, long id) {
		this.count = count;
		this.icon = icon;
		this.id = id;
		this.text = text;
	}
	
	/**
	 * Leaves id at the long default of zero.
	 */
	public RecentEntry(String text, String icon, long count) {
		this.count = count;
		this.icon = icon;
		this.text = text;
	}

	public long getId() {
		return id;
	}

	public long getCount() {
		return count;
	}

	public String getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}
}
