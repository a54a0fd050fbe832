/*
 * Orders apps by ascending iorder; a null right-hand app or the identical instance compares as
 * equal.
 */
package com.velnevik.icolleague2.emm.appstore.util;

import com.lanretia.base.entity.App;

import java.util.Comparator;

public class AppComparator implements Comparator<App> {

	 @Override
	 public int compare(App lhs, App rhs) {
	  if (rhs == null) {
	   return 0;
	  } else if (lhs == rhs) {
	   return 0;
	  }else{
		  try {
			// A larger left iorder returns 1, equal returns 0, smaller returns -1, and an
			// exception also returns -1.
			if (rhs.getIorder() < lhs.getIorder()) {
				return 1;
			  }else if(rhs.getIorder() == lhs.getIorder()){
			  return 0;
			  }
		} catch (Exception e) {
		e.printStackTrace();
		return -1;
		}
		  
	  }
	  return -1;
	 }
	
	}
