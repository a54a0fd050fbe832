/*
 * Declares hooks for project-specific behaviour: converting between a Locale and a region string,
 * reacting to configuration changes, initializing the client and the locale, and supplying SQL
 * statements for a given database version.
 */
package com.velnevik.sdktools.listen;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;

/**
 * 一些当前项目使用的特殊功能定制接口
 *
 */
public interface IJQDominoPrivateAction {

    public String local2String(Locale locale);

    public Locale string2Locale(String region);

    public void configurationChanged(Context context, Configuration newConfig);

    public void initClient(Application application);

    public void initLocal(Context content);

    public List<String> getSQLStrList(int version);

}
