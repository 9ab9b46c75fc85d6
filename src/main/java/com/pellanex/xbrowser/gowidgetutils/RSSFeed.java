/*
 * Keeps one feed's items in a list with a parallel array of integer flags, one per item position,
 * and serves items by index or at random. insertItem keeps the item count fixed by dropping the
 * last item, and moves the flags along with the items.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class RSSFeed {

private String title = null;
private String link = null;
String category = "";
private List items = new Vector(0);
/**
 * Only positions 0 to 9 have a flag; any other index throws ArrayIndexOutOfBoundsException.
 */
private int[] flags = new int[10];

public RSSFeed() {
	int i = 0;
	for (i = 0; i < 10; i ++) {
		this.flags[i] = 0;
	}
}


public int addItem(RSSFeedManager$RSSItem item) {
	items.add(item);
	return items.size();
}

public RSSFeedManager$RSSItem getItem(int location) {
	// Out-of-range indexes give null: with 3 items, getItem(3) and getItem(-1) both return null.
	if (location >=0 && location <= items.size() - 1) {
		return (RSSFeedManager$RSSItem) items.get(location);
	}
	return null;
}

public void clear() {
	items.clear();
}

public void setFlag(int location, int value) {
	this.flags[location] = value;
}

public void insertItem(int location, RSSFeedManager$RSSItem item) {
	// The list must not be empty here. With 5 items, inserting at 1 drops the old last item, so
	// the count stays 5.
	items.remove(items.size() - 1);
	items.add(location, item);

	int i = items.size() - 1;
	// Each flag moves up one slot with its item, and the new item's flag starts at 0.
	for (i = items.size() - 1; i > location; i--) {
		this.flags[i] = this.flags[i - 1];
	}
	this.flags[location] = 0;
}

public void setCategory(String category) {
	this.category = category;
}

public int getFlag(int location) {
	return this.flags[location];
}

public RSSFeedManager$RSSItem getRandomItem() {
    
    RSSFeedManager$RSSItem item = null;
    
    if (items != null && items.size() > 0) {
        Random rndGen = new Random();
        int rand = rndGen.nextInt(items.size());
        item = (RSSFeedManager$RSSItem) items.get(rand);        
    }
    
    return item;
}

public int getItemCount() {
    return items.size();
}

}
