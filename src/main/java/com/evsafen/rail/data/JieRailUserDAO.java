/*
 * Keeps rail users in local data stored under user.data, with add, remove and a lookup by person
 * ID.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieRailUserDAO {

	private static final JieLocalData userLocalData = new JieLocalData("user.data");

	public static ArrayList<JieRailUser> getUserList() {
		return (ArrayList<JieRailUser>) userLocalData.getDataList(JieRailUser.class);
	}

	public static void insertUser(JieRailUser user) {
		userLocalData.insert(user);
	}

	public static void removeUser(JieRailUser user) {
		userLocalData.remove(user);
	}

	public static boolean containsUser(String personId) {
		// The whole list is read on every call; an empty list returns false, and the first
		// personId match ends the scan.
		for (JieRailUser user : getUserList()) {
			if (user.personId.equals(personId)) {
				return true;
			}
		}
		return false;
	}
}
