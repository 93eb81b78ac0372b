/*
 * Checks the stored user record through UserInfoDB and DbHelper. A saved user, token, wallet flag
 * and invite parent are read back, then saving null through GApp must leave no user, an empty
 * token and no login. A version-11 database upgraded to 18 must gain an empty event table.
 */
package com.belnenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belnenia.GApp;
import com.belnenia.entity.MUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDBTest {

	@Test
	public void savedUserIsReadBackThenCleared() {
		MUserInfo user = new MUserInfo();
		user.userId = 7;
		user.userName = "小美";
		user.setToken("tok7");
		user.walletActive = 1;
		UserInfoDB.saveUserInfo(user);
		UserInfoDB.setInviteCodeParent(3, "阿花");

		MUserInfo read = UserInfoDB.getUserInfo();
		assertEquals(7, read.userId);
		assertEquals("小美", read.userName);
		assertEquals("tok7", UserInfoDB.getToken());
		assertTrue(read.isWalletActive());
		assertEquals("阿花", read.inviteParentName);

		GApp.instance().saveUserInfo(null);
		assertNull(UserInfoDB.getUserInfo());
		assertEquals("", UserInfoDB.getToken());
		assertFalse(GApp.instance().isLogin());
	}

	@Test
	public void aVersion11DatabaseIsRebuiltWithTheEventTable() {
		// SQLiteDatabase.create(null) gives an in-memory database, so the upgrade touches no file;
		// only a users table exists before onUpgrade runs.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY)");
		DbHelper.getInstance().onUpgrade(db, 11, 18);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "event"));
		db.close();
	}
}
