/*
 * Orders bookmark items so folders come before plain bookmarks and treats every other pair as
 * equal. Because Collections.sort is stable, BookmarkActivity's sort after a new folder keeps each
 * group's existing order.
 */
package com.pellanex.xbrowser;

import java.util.Comparator;

public class	BookmarkActivity$Mycomparator	implements	Comparator
			{
			   final BookmarkActivity activity;
			   
			   public BookmarkActivity$Mycomparator(BookmarkActivity activity) {
				   this.activity = activity;
			   }
			   
				@Override
				public  int compare(final	Object	lhs,final	Object	rhs)
				{
					BookmarkActivity$BookmarkItem a	=	(BookmarkActivity$BookmarkItem)lhs;
					BookmarkActivity$BookmarkItem b	=	(BookmarkActivity$BookmarkItem)rhs;
					if((a	instanceof	BookmarkActivity$BookmarkFolder)&& (!(b	instanceof	BookmarkActivity$BookmarkFolder)))
						return	-1;
					else	if((b	instanceof	BookmarkActivity$BookmarkFolder)&&(!(a	instanceof	BookmarkActivity$BookmarkFolder)))
						return	1;
					return	0;
				}
			}
