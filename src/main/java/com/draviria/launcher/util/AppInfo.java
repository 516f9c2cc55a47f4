/*
 * Carries one app's display and launch data: label, icon, launch Intent, package and class names,
 * two boolean flags and two ints, each reached only through a getter and a setter that do no
 * checks. It declares Serializable with a fixed serialVersionUID.
 */
package com.draviria.launcher.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String appLabel;
	private Drawable appIcon;
	private Intent intent;
	private String pkgName;
	/**
	 * Both flags start false, and the two ints start at 0 until a setter runs.
	 */
	private boolean istd = false;
	private boolean iscollect = false;
	private String appcls;
	
	private int target;
	private int icoid;
	
	
    public int getIcoid() {
        return icoid;
    }
    public void setIcoid(int icoid) {
        this.icoid = icoid;
    }
    public boolean isIscollect() {
        return iscollect;
    }
    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }
    
    public int getTarget() {
        return target;
    }
    public void setTarget(int target) {
        this.target = target;
    }
    public String getAppcls() {
		return appcls;
	}
	public void setAppcls(String appcls) {
		this.appcls = appcls;
	}
	public String getAppLabel() {
		return appLabel;
	}
	/**
	 * The parameter is named appName, but it sets the label that getAppLabel returns.
	 */
	public void setAppLabel(String appName) {
		this.appLabel = appName;
	}
	public Drawable getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
	public Intent getIntent() {
		return intent;
	}
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public boolean isIstd() {
		return istd;
	}
	public void setIstd(boolean istd){
		this.istd = istd;
	}
}
