package com.lantenor.herocn;

import android.content.Context;

import com.lantenor.passport.AppMsgLogicInf;
import com.lantenor.passport.MsgObj;

/**
 * The game's receiver of the push messages for the app (promotype "1"), which DialogActivity
 * hands to the class that the manifest's LANTENOR_MSG_REV meta-data names: it opens the game, as
 * its launcher icon does.
 */
public class AppMsgLogic implements AppMsgLogicInf
{
	public void receiverMsg( MsgObj msgObj)
	{
		Context context = msgObj.context;
		context.startActivity( context.getPackageManager().getLaunchIntentForPackage( context.getPackageName()));
	}
}
