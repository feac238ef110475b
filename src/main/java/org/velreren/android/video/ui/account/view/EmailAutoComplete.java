/*
 * Suggests full email addresses while the user types. On every text change a watcher rebuilds the
 * adapter's list: the raw input first, then the input joined with each known domain, or with only
 * the domains that contain what follows the "@". The filter passes that list through unchanged. A
 * flag suppresses the dropdown for the first change after the text is set in code.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.R;

/**
 * emailEditText自动补全
 */
public class EmailAutoComplete extends AutoCompleteTextView{
    /**
     * Static, so all instances share one list, and each initialization overwrites it for every
     * instance.
     */
    private static String[] DOMAINS;
    /**
     * True while the next text change comes from code rather than typing; that change then opens
     * no dropdown.
     */
    private boolean fromInit = false;
    /**
     * Holds the suggestions the text watcher builds; the adapter itself never computes them.
     */
    class SuggestAdapter extends BaseAdapter implements Filterable {
		private Context context;
		List<String> items;
		private SuggestFilter filter;
		
		
		public SuggestAdapter(Context context) {
			this.context = context;
			items = new ArrayList<>();
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 :items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				tv = new TextView(context);
				tv.setTextColor(context.getResources().getColor(R.color.psdk_a3_text));
				tv.setTextSize(14);
				tv.setPadding(3, 20, 0, 20);
			}else{
				tv = (TextView) convertView;
			}
			tv.setText(items.get(position));
			return tv;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new SuggestFilter();
			}
			return filter;
		}

		private class SuggestFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Reports the current list as-is, since matching has already happened in
				// afterTextChanged.
				final FilterResults results = new FilterResults();
				if (items == null) {
					items = new ArrayList<>();
				}
				results.values = items;
				results.count = items.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}

    public EmailAutoComplete(Context context) {
        super(context);
        initAutoComplete(context,true);
    }

    public EmailAutoComplete(Context context, AttributeSet attrs){
        super(context,attrs);
        try {
            initAutoComplete(context,true);
        }catch(Exception e){

        }
    }

    private void initAutoComplete(final Context context, boolean firstInit){
        // The client mode picks which domain list is used and in what order.
        if(PassportManager.getClientConfig().isTaiwanMode())
        {
            DOMAINS = new String[]{
                "@yahoo.com.tw",
                "@hotmail.com",
                "@gmail.com",
                "@qq.com",
                "@126.com",
                "@163.com",
                "@vip.163.com",
                "@sina.com",
                "@sina.cn",
                "@foxmail.com",
                "@139.com",
                "@tom.com",
                "@188.com"
            };
        } else {
            DOMAINS = new String[]{
                    "@qq.com",
                    "@126.com",
                    "@163.com",
                    "@vip.163.com",
                    "@sina.com",
                    "@sina.cn",
                    "@hotmail.com",
                    "@gmail.com",
                    "@foxmail.com",
                    "@yahoo.com",
                    "@yahoo.com.cn",
                    "@yahoo.cn",
                    "@139.com",
                    "@tom.com",
                    "@188.com"
            };
        }
        fromInit = firstInit;
        setDropDownBackgroundResource(R.drawable.psdk_phone_autocomplete_input_bg);
        final  SuggestAdapter adapter = new SuggestAdapter(context);
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                // The raw input always comes first, so the dropdown can offer the text exactly as
                // typed.
                if(adapter.items != null) {
                    adapter.items.clear();
                    adapter.items.add(input);
                }

                if (input != null && input.length() > 0) {
                    for (int i = 0; i < DOMAINS.length; i++) {
                        if(input.contains("@")){
                            String show = input.substring(input.indexOf("@") + 1, input.length());
                            System.out.println("filter-->" + show);
                            if(DOMAINS[i].contains(show)){
                                show = input.substring(0, input.indexOf("@"))
                                        + DOMAINS[i];
                                adapter.items.add(show);
                            }
                        }else{
                            String show = input + DOMAINS[i];
                            adapter.items.add(show);
                        }
                    }
                    if(adapter.items != null && adapter.items.size()==2 && adapter.items.get(0).equals(adapter.items.get(1))){
                        adapter.items.clear();
                    }
                }

            if (context != null && !fromInit) {
                adapter.notifyDataSetChanged();
                showDropDown();
            }
            // The suppression lasts for one change only; typing after that shows the dropdown
            // again.
            if (fromInit) {
                fromInit = false;
            }
            }
        });
        // Allows suggestions after just one character.
        setThreshold(1);
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Empty text does not raise the flag, so clearing the field programmatically can still
		// show the dropdown.
		if(text != null && !PassportUtils.isEmpty(text.toString())){
			fromInit = true;
		}
	}

    public void setFrominit(boolean fromInit) {
        this.fromInit = fromInit;
    }

	@Override
	public void setSelection(int index) {
		super.setSelection(index);
        // A cursor moved past the start closes the dropdown; index 0 leaves it as is.
        if(index > 0)
		dismissDropDown();
	}
}
