/*
 * A plain holder of five strings with getters and setters and no checks. Each field stays null
 * until it is set, and the adapters read the fields directly.
 */
package de.talvelio.custom;

/**
 * One list row. What each field holds depends on the screen; image is a code that the adapters
 * turn into an icon.
 */
public class searchresults {
	private String name;
	private String cityState;
	private String phone;
	private String firmaText;
	/**
	 * MyCustomBaseAdapterListe compares this with equals, so rows shown there need it set.
	 */
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityState() {
		return cityState;
	}

	public void setCityState(String cityState) {
		this.cityState = cityState;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirmaText() {
		return firmaText;
	}

	public void setFirmaText(String firmaText) {
		this.firmaText = firmaText;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
