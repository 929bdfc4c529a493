package com.dralatix.conference.myFavourites;

import com.dralatix.qmactivity.QMActivity;

/**
 * The briefcase screen; the app configures it only to tell which types may be kept there (its
 * FavouriteType argument), and lists it nowhere.
 */
public class MyFavouritesActivity extends QMActivity {
}
