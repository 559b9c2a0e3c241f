/*
 * Keeps favourite routes in a per-type JieLocalData store, creating each store the first time its
 * type is asked for. Single-route operations pick the store from the favourite's own queryType.
 * List-content builders read JieRailQueryTypeDAO.defaultQueryType to choose TRA, THSR or both,
 * with the same shape as the fast-entry DAO.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailFavoriteListContent;
import com.evsafen.rail.vo.JieRailFavorite;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailFavoriteDAO {

    // 資料
    private static final HashMap<String, JieLocalData> favoriteDataMap = new HashMap<>();

    // 取得資料
    private static JieLocalData getFavoriteData(String queryType) {
        // 建立最愛資料
        if (!favoriteDataMap.containsKey(queryType)) {
            // The store file name is the type plus "Favorite.data", so "THSR" uses
            // "THSRFavorite.data". Each type gets exactly one store.
            favoriteDataMap.put(queryType, new JieLocalData(queryType + "Favorite.data"));
        }

        return favoriteDataMap.get(queryType);
    }

    // 取得清單
    public static ArrayList<JieRailFavorite> getFavoriteList(String queryType) {
        return (ArrayList<JieRailFavorite>) getFavoriteData(queryType).getDataList(JieRailFavorite.class);
    }

    // 是否包含路線
    public static boolean contains(JieRailFavorite favorite) {
        // contains, insert and remove all route by favorite.queryType, so a route's type decides
        // which store it touches.
        return getFavoriteData(favorite.queryType).contains(favorite);
    }

    // 插入路線
    public static void insert(JieRailFavorite favorite) {
        getFavoriteData(favorite.queryType).insert(favorite);
    }

    // 移除路線
    public static void remove(JieRailFavorite favorite) {
        getFavoriteData(favorite.queryType).remove(favorite);
    }

    // 交換位置
    public static void swap(String queryType, int positionA, int positionB) {
        // Both positions are indexes within that one type's store.
        getFavoriteData(queryType).swap(positionA, positionB);
    }

    // =========================
    // 最愛清單
    // =========================

    // 取得最愛清單
    public static ArrayList<JieRailFavoriteListContent> getFavoriteListContentList() {
        // "TRA" or "THSR" gives one content and "ALL" gives TRA then THSR. Any other value returns
        // an empty list.
        ArrayList<JieRailFavoriteListContent> favoriteListContentList = new ArrayList<>();

        // 根據訂票類型塞入內容
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "TRA":
                favoriteListContentList.add(getFavoriteListContent("TRA"));
                break;
            case "THSR":
                favoriteListContentList.add(getFavoriteListContent("THSR"));
                break;
            case "ALL":
                favoriteListContentList.add(getFavoriteListContent("TRA"));
                favoriteListContentList.add(getFavoriteListContent("THSR"));
                break;
        }

        return favoriteListContentList;
    }

    private static JieRailFavoriteListContent getFavoriteListContent(String queryType) {
        JieRailFavoriteListContent content = new JieRailFavoriteListContent();
        // The label is the type's display name followed by "最愛路線".
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "最愛路線";
        content.favoriteList = getFavoriteList(queryType);
        return content;
    }

    public static ArrayList<JieRailFavoriteListContent> updateFavoriteList(ArrayList<JieRailFavoriteListContent> favoriteListContentList) {
        // 複製一份
        ArrayList<JieRailFavoriteListContent> newFavoriteListContentList = new ArrayList<>(favoriteListContentList);
        // 根據訂票類型回傳資料
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "TRA":
                newFavoriteListContentList.get(0).favoriteList = getFavoriteList("TRA");
                break;
            case "THSR":
                newFavoriteListContentList.get(0).favoriteList = getFavoriteList("THSR");
                break;
            case "ALL":
                // For "ALL", index 0 must be the TRA content and index 1 the THSR content, as
                // getFavoriteListContentList builds them. A shorter list throws here.
                newFavoriteListContentList.get(0).favoriteList = getFavoriteList("TRA");
                newFavoriteListContentList.get(1).favoriteList = getFavoriteList("THSR");
                break;
        }
        return newFavoriteListContentList;
    }
}
