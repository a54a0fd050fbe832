package com.velnevik.bean;

/**
 * One &lt;a&gt; element found in HTML text: its href and its text content.
 */
public class HtmlAMatch {
    public String href;
    public String content;
}
