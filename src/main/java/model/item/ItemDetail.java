/*
 * List item with type code 2 that holds a title, a subtitle and an enabled switch; the title and
 * subtitle start null, and enabled starts false.
 */
package model.item;

public class ItemDetail extends ItemBase {
	private String title;
	private String subtitle;
	private boolean flagged = false;
	private boolean enabled = false;

	public ItemDetail() {
		type = 2;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
