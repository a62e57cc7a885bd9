/*
 * Stores and reads the app's user settings, flags and cached text in a key-value store, with one
 * key per method. The singleton holds no state of its own: every call fetches
 * AppHelper.getInstance(context) again, so all calls see the same saved values. Reads fall back
 * either to a default passed at the call site or, for getString2, getBoolean3 and getInt3 used
 * without one, to whatever AppHelper returns for a missing key.
 */
package com.rensavan.schurter.util;

import android.content.Context;

import com.garmetra.basebusiness.util.AppUtils;

/**
 * Typed accessors over AppHelper preferences. Each getter and setter pair must use the same key
 * string, and the default is given at the read site. Only isOpen goes through the garmetra AppUtils store.
 */
public class SettingsManager {
	
    private static SettingsManager instance;
	
	/**
	 * Lazy and unsynchronised. The class keeps no other fields, so a second instance would behave
	 * the same.
	 */
	public static SettingsManager getInstance(){
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

	/**
	 * Reads the string that setTaskInfo writes under the same taskInfo key.
	 */
	public String getTaskInfo(Context context){
		return AppHelper.getInstance(context).getString2("taskInfo");
	}

    /**
     * Uses the same record key and default as getRecordValue, so the two return the same number.
     */
    public float getRecord(Context context){
	    return AppHelper.getInstance(context).getFloat("record",0);
    }

	/**
	 * Returns an empty string until setVersionDes stores something.
	 */
	public String getVersionDes(Context context){
		return AppHelper.getInstance(context).getString2("versionDes", "");
	}

	public boolean isAgreePolicy3(Context context){
		return AppHelper.getInstance(context).getBoolean2("isAgreePolicy3",false);
	}
    /**
     * For builds whose AppHelper channel is one of the three named values, ads count as closed
     * until a false is saved; other channels default to open. A value saved through setCloseAd
     * wins in both cases.
     */
    public boolean isCloseAd(Context context){
		if (AppHelper.getUmengChannel(context).equals("ali") || AppHelper.getUmengChannel(context).equals("huawei") || AppHelper.getUmengChannel(context).equals("oppo")) {
			return AppHelper.getInstance(context).getBoolean2("isCloseAd",true);
		}
    	return AppHelper.getInstance(context).getBoolean2("isCloseAd",false);
    }
	public boolean isFree(Context context){
		return AppHelper.getInstance(context).getBoolean2("isFree",false);
	}
	/**
	 * Defaults to true, so the time display stays on until setShowTime(false) is saved.
	 */
	public boolean isShowTime(Context context){
		return AppHelper.getInstance(context).getBoolean2("isShowTime",true);
	}

	/**
	 * Also defaults to true when nothing is stored under isRemind.
	 */
	public boolean isRemind(Context context){
		return AppHelper.getInstance(context).getBoolean2("isRemind",true);
	}


	
	
	/**
	 * The stored value is an index into ThemeConfig.themeResIds and themeTextColors. isDarkText
	 * reads it back through getColorType.
	 */
	public void setColorType(Context context,int colorType){
		AppHelper.getInstance(context).saveInt("colorType", colorType);
	}
	
	/**
	 * Read back by getSoundType, which defaults to 0.
	 */
	public void setSoundType(Context context,int soundType){
		AppHelper.getInstance(context).saveInt("soundType", soundType);
	}
	
	public void setSplashTip(Context context,String splashTip){
		AppHelper.getInstance(context).saveString("splashTip", splashTip);	
	}
	
	/**
	 * The book_categories key is shared with getBookCategories.
	 */
	public void setBookCategories(Context context,String book_categories){
		AppHelper.getInstance(context).saveString("book_categories", book_categories);
	}

	public void setBookSearchHot(Context context,String book_search_hot){
		AppHelper.getInstance(context).saveString("book_search_hot", book_search_hot);
	}

	public void setBookSort(Context context,String sort){
		AppHelper.getInstance(context).saveString("bookSort", sort);
	}

	/**
	 * Writes key book_store_tip, which getBookStoreTip reads.
	 */
	public void setBookStoreTip(Context context,String book_search_hot){
		AppHelper.getInstance(context).saveString("book_store_tip", book_search_hot);
	}

	/**
	 * Writes key booklist, which getBooklist reads.
	 */
	public void setBooklist(Context context,String book_search_hot){
		AppHelper.getInstance(context).saveString("booklist", book_search_hot);
	}

	/**
	 * Read back by getChatKeys under the same chatKeys key.
	 */
	public void setChatKeys(Context context,String chatKeys){
		AppHelper.getInstance(context).saveString("chatKeys", chatKeys);
	}

	public void setCustomContent(Context context,String customContent){
		AppHelper.getInstance(context).saveString("customContent", customContent);
	}
	
	/**
	 * hasEnterIntro, hasNewMsg, isFirstChallenge, isLandScape, isNightMode and isShowYueduba read
	 * these flags back with getBoolean3, which takes no default.
	 */
	public void setHasEnterIntro(Context context,boolean hasEnterIntro){
		AppHelper.getInstance(context).saveBoolean("hasEnterIntro", hasEnterIntro );
	}
	
	public void setHasNewMsg(Context context,boolean hasNewMsg){
		AppHelper.getInstance(context).saveBoolean("hasNewMsg", hasNewMsg );
	}
	
	/**
	 * getHomebg returns an empty string when this key is unset.
	 */
	public void setHomebg(Context context,String homebg){
		AppHelper.getInstance(context).saveString("homebg", homebg);
	}
	
	public void setFirstChallenge(Context context,boolean isFirstChallenge){
		AppHelper.getInstance(context).saveBoolean("isFirstChallenge", isFirstChallenge );
	}
	
	public void setLandScape(Context context,boolean isLandScape){
		AppHelper.getInstance(context).saveBoolean("isLandScape", isLandScape );
	}
	
	public void setNightMode(Context context,boolean isNightMode){
		AppHelper.getInstance(context).saveBoolean("isNightMode", isNightMode );
	}
	public void setOpen(Context context,boolean isOpen){
		// isOpen lives in the garmetra AppUtils store rather than AppHelper. Moving only one side of this pair
		// would hide the saved value from the other.
		AppUtils.getInstance(context).putBoolean2("isOpen", isOpen );
	}
	/**
	 * isRevival reads this key with a default of true, so only a saved false turns it off.
	 */
	public void setRevival(Context context,boolean isRevival){
		AppHelper.getInstance(context).saveBoolean("isRevival", isRevival );
	}

	public String getBookCategories(Context context){
		return AppHelper.getInstance(context).getString2("book_categories");
	}
	
	public void setShowYueduba(Context context,boolean isShowYueduba){
		AppHelper.getInstance(context).saveBoolean("isShowYueduba", isShowYueduba );
	}
	
	public String getBookSearchHot(Context context){
		return AppHelper.getInstance(context).getString2("book_search_hot");
	}
	
	/**
	 * Paired with getLaunchTime, which reads it through getInt3.
	 */
	public void setLaunchTime(Context context,int launchTime){
		AppHelper.getInstance(context).saveInt("launchTime", launchTime);
	}
	
	/**
	 * When no sort is saved, this returns a fixed sort key string rather than an empty one.
	 */
	public String getBookSort(Context context){
		return AppHelper.getInstance(context).getString2("bookSort","tk_total_commi_des");
	}
	
	public void setQuote(Context context,String quote){
		AppHelper.getInstance(context).saveString("quote", quote );
	}


	public String getBookStoreTip(Context context){
		return AppHelper.getInstance(context).getString2("book_store_tip");
	}
	
	public void setQuoteDate(Context context,String quoteDate){
		AppHelper.getInstance(context).saveString("quoteDate", quoteDate );
	}

	public String getBooklist(Context context){
		return AppHelper.getInstance(context).getString2("booklist");
	}
	
	/**
	 * Both getRecord and getRecordValue read what this writes.
	 */
	public void setRecord(Context context,float record){
		AppHelper.getInstance(context).saveFloat("record", record);
	}

    /**
     * Reads lastChallengeNum as a float, and returns 0 when it is absent.
     */
    public float getLastChallengeNum(Context context){
    	return AppHelper.getInstance(context).getFloat("lastChallengeNum", 0);
    }

    public void setTaskInfo(Context context,String taskInfo){
		AppHelper.getInstance(context).saveString("taskInfo", taskInfo);
	}
    
    
    public String getChatKeys(Context context){
		return AppHelper.getInstance(context).getString2("chatKeys");
	}
    
    public void setVersionDes(Context context, String versionDes){
    	AppHelper.getInstance(context).saveString("versionDes", versionDes);
    }
    
    /**
     * This is the index that isDarkText uses. Its value for a missing key comes from getInt3.
     */
    public int getColorType(Context context){
    	return AppHelper.getInstance(context).getInt3("colorType");
    }

	
    /**
     * Read by isAgreePolicy3, which defaults to false, so agreement stays off until true is saved.
     */
    public void setAgreePolicy3(Context context, boolean isAgreePolicy3){
    	AppHelper.getInstance(context).saveBoolean("isAgreePolicy3", isAgreePolicy3 );	
    }
    
    public String getCustomContent(Context context){
		return AppHelper.getInstance(context).getString2("customContent", "");
	}
    
    public void setCloseAd(Context context, boolean isCloseAd){
    	AppHelper.getInstance(context).saveBoolean("isCloseAd", isCloseAd );	
    }

	public boolean hasEnterIntro(Context context){
    	return AppHelper.getInstance(context).getBoolean3("hasEnterIntro");	
    }
	/**
	 * isFree defaults to false when nothing is saved.
	 */
	public void setFree(Context context,boolean isFree){
		AppHelper.getInstance(context).saveBoolean("isFree", isFree );
	}
	
	public boolean hasNewMsg(Context context){
    	return AppHelper.getInstance(context).getBoolean3("hasNewMsg");	
    }
	public void setShowTime(Context context,boolean isShowTime){
		AppHelper.getInstance(context).saveBoolean("isShowTime", isShowTime );
	}

    
    public String getHomebg(Context context){
    	return AppHelper.getInstance(context).getString2("homebg", "") ;	
    }

    public boolean isFirstChallenge(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isFirstChallenge");	
    }
    
    public boolean isLandScape(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isLandScape");	
    }
    
    public boolean isNightMode(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isNightMode");	
    }
    
    public boolean isOpen(Context context){
    	// Reads from the garmetra AppUtils store, matching setOpen(); defaults to false.
    	return AppUtils.getInstance(context).getBoolean("isOpen",false);	
    }

	public boolean isRevival(Context context){
		return AppHelper.getInstance(context).getBoolean2("isRevival",true);
	}
    
    public boolean isShowYueduba(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isShowYueduba");	
    }
    
    public int getLaunchTime(Context context){
    	return AppHelper.getInstance(context).getInt3("launchTime");	
    }
    
    public String getQuote(Context context){
		return AppHelper.getInstance(context).getString2("quote", "");
	}
    
    public String getQuoteDate(Context context){
		return AppHelper.getInstance(context).getString2("quoteDate","");
	}
    
    public float getRecordValue(Context context){
		return AppHelper.getInstance(context).getFloat("record", 0);	
	}
	
    /**
     * Returns a new two-element array, hour then minute, read from separate keys. With nothing
     * saved it is {20, 0}. Both reads overwrite the initial literal.
     */
    public int[] getRemindTime(Context context){
    	int[] wakeHour = {20,00};
    	wakeHour[0] = AppHelper.getInstance(context).getInt2("remindHour", 20);
    	wakeHour[1] = AppHelper.getInstance(context).getInt2("remindMinute", 0);
		return wakeHour;
	
	}
    
    public int getSoundType(Context context){
    	return AppHelper.getInstance(context).getInt2("soundType", 0);
    }
    
    public String getSplashTip(Context context){
    	return AppHelper.getInstance(context).getString2("splashTip", "");
    }

    /**
     * The count starts at 0. setRateCount overwrites the stored count rather than adding to it.
     */
    public int getRateCount(Context context){
    	return AppHelper.getInstance(context).getInt2("rateCount", 0);
    }

    public void setRateCount(Context context,int rateCount){
    	AppHelper.getInstance(context).saveInt("rateCount", rateCount);
    }

    /**
     * True when the chosen training background is a light one (its text colour is color_text), so
     * timers and prompts on it are drawn in dark grey.
     */
    public boolean isDarkText(Context context){
    	// Example: type 3 maps to color_text and gives true, and type 4 maps to white and gives
    	// false. Any type of 10 or more fails the length check and gives false.
    	int colorType = getColorType(context);
    	return colorType < ThemeConfig.themeTextColors.length
    			&& ThemeConfig.themeTextColors[colorType] == com.rensavan.schurter.R.color.color_text;
    }

    /**
     * The app update information that SettingController.syncSettings stores.
     */
    public String getCachedInfo(Context context){
    	// The key comes from ThemeConfig.updateInfoKey, so writer and reader share one constant.
    	// Returns an empty string when nothing is cached.
    	return AppHelper.getInstance(context).getString2(ThemeConfig.updateInfoKey, "");
    }

    /**
     * Reads the isSave key through getBoolean3.
     */
    public boolean getSavedFlag(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isSave");
    }

    /**
     * Reads isRatingDecoration through getBoolean3, so its unset value is whatever AppHelper
     * returns.
     */
    public boolean isRatingDecorationEnabled(Context context){
    	return AppHelper.getInstance(context).getBoolean3("isRatingDecoration");
    }
    
}
