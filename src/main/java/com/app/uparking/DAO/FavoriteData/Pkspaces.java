package com.app.uparking.DAO.FavoriteData;

/** Type of a field of the favourite list view holder; no caller reads its fields. */
public class Pkspaces {
}
