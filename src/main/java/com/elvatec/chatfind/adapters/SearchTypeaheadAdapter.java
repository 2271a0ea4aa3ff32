/*
 * Shows typeahead search suggestions as 'label (count)' lines, tinting the first case-insensitive
 * match of the current query black and the count digits teal. Tapping a row strips the count back
 * off and passes the label and the suggestion's URL to the SearchTypeaheadListener. The suggestion
 * list and the query come from the constructor, and setQuery changes the query used by later
 * binds.
 */
package com.elvatec.chatfind.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.SearchTypeahead;
import com.elvatec.chatfind.adapters.models.SearchTypeaheadListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTypeaheadAdapter extends RecyclerView.Adapter<SearchTypeaheadAdapter.SearchTypeaheadViewHolder> {

    private List<SearchTypeahead> suggestions;
    private String query;
    /**
     * Receives item clicks; when it is null, taps do nothing.
     */
    private SearchTypeaheadListener delegate;

    public SearchTypeaheadAdapter(List<SearchTypeahead> s, String query, SearchTypeaheadListener delegate){
        this.suggestions = s;
        this.query = query;
        this.delegate = delegate;
    }

    /**
     * Rows already on screen keep their highlighting until they are bound again.
     */
    public void setQuery(String q) {
        query = q;
    }

    public class SearchTypeaheadViewHolder extends RecyclerView.ViewHolder{

        //common item holder
        public TextView suggestionLabel;

        public SearchTypeaheadViewHolder(View view){
            super(view);
            suggestionLabel = (TextView) view.findViewById(R.id.suggestion);
        }
    }

    @Override
    public SearchTypeaheadViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_list_row, parent, false);
        return new SearchTypeaheadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchTypeaheadViewHolder holder, int position){
        final SearchTypeahead si = suggestions.get(position);
        int count = si.getCount();
        // For example, the suggestion 'Java' with count 12 becomes 'Java (12)'.
        String suggest = si.getSuggestion() + " (" + count + ")";
        // Any exception in this block, such as from a null query, is caught and skips the rest of
        // the binding, including the click listener.
        try {

            // The query is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(query.toLowerCase()));
            String lowerCaseSuggestion = suggest.toLowerCase();
            Matcher m = p.matcher(lowerCaseSuggestion);

            // The parentheses act as a regex group, so the pattern matches only the count's
            // digits. For 'Java (12)' the teal span covers '12', at the first place those digits
            // appear.
            Pattern p2 = Pattern.compile("(" + count + ")");
            Matcher m2 = p2.matcher(suggest);

            // With query 'ja', the match covers indexes 0 to 2 of 'java (12)', and that range of
            // the original text is tinted black.
            if(m.find()){
                SpannableStringBuilder s = new SpannableStringBuilder(suggest);

                s.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), m.start(), m.end(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if (m2.find()) {
                    s.setSpan(new ForegroundColorSpan(Color.rgb(0, 139, 156)), m2.start(), m2.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                holder.suggestionLabel.setText(s);
            }else{
                SpannableStringBuilder s = new SpannableStringBuilder(suggest);
                if (m2.find()) {
                    s.setSpan(new ForegroundColorSpan(Color.rgb(0, 139, 156)), m2.start(), m2.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.suggestionLabel.setText(s);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The label is read back from the view, then cut at the first '(' and trimmed,
                    // so 'Java (12)' yields 'Java'. This local variable shadows the query field.
                    String query = "" + holder.suggestionLabel.getText();
                    String url = si.getUrl();

                    if (query.contains("(")){
                        String[] query_arr = query.split("\\(");
                        query = query_arr[0].trim();
                    }

                    if (delegate != null){
                        delegate.searchTypeaheadItemClick(query, url);
                    }
                }
            });
        }catch(Exception ex){

        }

    }

    @Override
    public int getItemCount(){
        return suggestions.size();
    }
}
