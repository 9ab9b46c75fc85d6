/*
 * Feeds the suggestion dropdown of a SuggestionEditText from that class's static suggestion list.
 * getView recycles rows through SuggestionItemHolder tags, fills title and subtitle, colours the
 * matched part of the subtitle and picks the icon. When text has been typed, the last row becomes
 * a search entry for the selected engine.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.ui.SuggestionEditText;
import com.alnora.gobrowser.webpage.UserInfo;

public class SuggestionAdapter extends BaseAdapter {
	final SuggestionEditText editText;
	
	public SuggestionAdapter(SuggestionEditText editText) {
		this.editText = editText;
	}

	@Override
	public int getCount() {
		return SuggestionEditText.getSuggestionItems().size();
	}

	@Override
	public Object getItem(int position) {
		// The item is its position, not the suggestion; the suggestion itself is read from the
		// static list.
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
        SuggestionItemHolder holder = null;

        // Rows without a tag are inflated fresh and get a holder, so later rebinds skip the
        // findViewById lookups.
        if(convertView == null || convertView.getTag() == null) {
            view = SuggestionEditText.inflaterOf(editText).inflate(R.layout.url_suggestion_item, parent, false);
            holder = new SuggestionItemHolder(editText);
            holder.icon = (ImageView)view.findViewById(R.id.suggestion_icon);
            holder.title = (TextView)view.findViewById(R.id.suggestion_title);
            holder.subtitle = (TextView)view.findViewById(R.id.suggestion_subtitle);
            
            view.setTag(holder);
        } 
        else {
            view = convertView;
            holder = (SuggestionItemHolder)convertView.getTag();
        }

        Object item = SuggestionEditText.getSuggestionItems().get(position);

        // the last item offers a search for the typed text with the selected search engine
        if (position == getCount() - 1 && this.editText.getText().length() > 0) {
            holder.title.setVisibility(View.GONE);
            
            // The hint string for the selected engine is formatted with the typed text.
            String searchString = editText.getContext().getString(SuggestionEditText.getHintStringIds()[UserInfo.searchEngine], this.editText.getText().toString());
            
            holder.subtitle.setText(searchString);
            switch(UserInfo.searchEngine) {
                case 0: {
                    holder.icon.setImageDrawable(SuggestionEditText.baiduIconOf(this.editText));   
                    break;
                }
                case 1: {
                    holder.icon.setImageDrawable(SuggestionEditText.googleIconOf(this.editText));    
                    break;
                }
                case 2: {
                	holder.icon.setImageDrawable(SuggestionEditText.yahooIconOf(this.editText));   
                    break;
                }
            }
            
            return view;
        }
        
        // Base items show title and url; any other item shows its toString in the subtitle with
        // the title hidden.
        if(item instanceof AListTest$BaseItem) {
            holder.title.setVisibility(View.VISIBLE);
            
            AListTest$BaseItem bi = (AListTest$BaseItem)item;
            holder.title.setText(bi.title);
            holder.subtitle.setText(bi.url);
        } 
        else {
            holder.title.setVisibility(View.GONE);
            holder.subtitle.setText(item.toString());
        }
        
        // Only the first getSuggestionCount positions have a selection range; equal start and end
        // means nothing is highlighted.
        if(position < SuggestionEditText.getSuggestionCount()) {
            SuggestionSelection ss = (SuggestionSelection)SuggestionEditText.getSuggestionViews().get(position);
            if(ss.start != ss.end) {
                String text = (String)holder.subtitle.getText();
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                
                // The colour span is made once per holder and reused on every rebind.
                if(holder.highlight == null) {
                    holder.highlight = new ForegroundColorSpan(0x80FF0000);
                }
                builder.setSpan(holder.highlight, ss.start, ss.end, 33);
                holder.subtitle.setText(builder);
            }
        }
        
        // All non-search rows use the earth icon, replacing any engine icon left on a recycled
        // row.
        holder.icon.setImageDrawable(SuggestionEditText.earthIconOf(this.editText));
        return view;
	}
}
