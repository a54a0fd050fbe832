/*
 * Plain public string fields for one contact-info entry, with no behaviour.
 */
package com.velnevik.icolleague2.utils.initdata;

public class ContactsInfoItem {
	public String id;
	public String label;
	public String underline;
	
	public String textColor;
	public String type;
	
	public String unedit;
}
