/*
 * Binds favourite stop lines to list rows showing the stop, direction, line icons and the next two
 * departures. Each row has a checkbox that marks the item selected and also checks the ListView
 * row. Rows are recycled through a ViewHolder, and on each bind the checkbox and favourite button
 * are tagged with the row position. animatePosition marks a position in animatedPositions. The
 * next getView for that position fades the schedule block in and clears the mark, so one call
 * gives one animated refresh.
 */
package com.cynolia.livedepartureboard.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.model.NameLineToDrawableId;
import com.cynolia.livedepartureboard.utils.StringUtils;
import com.cynolia.livedepartureboard.utils.Utils;

import java.util.List;

public class FavouriteStopsListAdapter extends BaseAdapter {

    /**
     * Tag for the debug log lines written on inflation and on each refresh.
     */
    private static final String TAG = FavouriteStopsListAdapter.class.getSimpleName();

    private int layoutResource;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, read directly by getCount, getItem and getItemId.
     */
    private List items;
    private SparseArray drawableIds;
    private SparseArray lineNameIds;
    /**
     * Maps a position to a Boolean; a missing position counts as false.
     */
    private SparseArray animatedPositions;

    /**
     * Attached only when a row is inflated, so it has to be set before the list first draws; rows
     * built earlier keep the old listener. The clicked view's tag gives the position.
     */
    private View.OnClickListener onFavoriteClickListener;

    public FavouriteStopsListAdapter(final Context context, final int layoutResource, final List items) {
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.drawableIds = NameLineToDrawableId.getInstance().getLineTypeDrawables();
        this.lineNameIds = NameLineToDrawableId.getInstance().getLineNumberDrawables();
        this.animatedPositions = new SparseArray();
    }

    static class ViewHolder {

        TextView lineNumber;
        TextView direction;
        TextView directionName;
        TextView stopName;
        ImageView lineTypeImage;
        ImageView lineNumberImage;
        TextView nextDeparture;
        TextView followingDeparture;
        CheckBox checkbox;
        ImageView favoriteButton;
        LinearLayout schedules;
    }

    public void setOnFavoriteClickListener(final View.OnClickListener onClickListener) {
        onFavoriteClickListener = onClickListener;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        AvailableTransport transport = (AvailableTransport) this.getItem(position);
        if (convertView == null) {
            TclLog.debug(TAG,
                     "convertView is null");
            // Inflated against parent without attaching it, so the row gets layout params from the
            // list.
            convertView = this.inflater.inflate(this.layoutResource,
                                                parent,
                                                false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.lineNumber = (TextView) convertView.findViewById(R.id.text_line_number);
            viewHolder.stopName = (TextView) convertView.findViewById(R.id.stop_name);
            viewHolder.directionName = (TextView) convertView.findViewById(R.id.direction_name);
            viewHolder.direction = (TextView) convertView.findViewById(R.id.direction);
            viewHolder.lineTypeImage = (ImageView) convertView.findViewById(R.id.image_line_type);
            viewHolder.lineNumberImage = (ImageView) convertView.findViewById(R.id.image_line_number);
            viewHolder.nextDeparture = (TextView) convertView.findViewById(R.id.prochain);
            viewHolder.followingDeparture = (TextView) convertView.findViewById(R.id.suivant);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.schedules = (LinearLayout) convertView.findViewById(R.id.schedules);
            viewHolder.favoriteButton = (ImageView) convertView.findViewById(R.id.favoriteContextButton);
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((AvailableTransport) getItem((Integer) buttonView.getTag())).setSelected(buttonView.isChecked());
                    ((ListView) parent).setItemChecked((Integer) buttonView.getTag(), isChecked);
                }
            });
            viewHolder.favoriteButton.setOnClickListener(this.onFavoriteClickListener);
            viewHolder.favoriteButton.setTag(position);
            viewHolder.checkbox.setTag(position);
            convertView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Retagged on every bind because recycled rows move to other positions. This has to happen
        // before setChecked, which fires the listener; otherwise this row's state would be written
        // to the old position and its ListView check.
        viewHolder.checkbox.setTag(position);
        viewHolder.favoriteButton.setTag(position);
        viewHolder.checkbox.setChecked(transport.isSelected());
        viewHolder.directionName.setText(transport.getDirectionName());
        viewHolder.direction.setText(this.context.getString(R.string.direction_list));
        viewHolder.stopName.setText(transport.getStopName());
        // The line type name's key in the line-type array gives the drawable id for the type icon.
        final String lineType = NameLineToDrawableId.getInstance().getLineType(transport.getLineName());
        if (StringUtils.isNotEmpty(lineType)) {
            int lineTypeIndex = this.drawableIds.indexOfValue(lineType);
            int lineTypeDrawId = this.drawableIds.keyAt(lineTypeIndex);
            viewHolder.lineTypeImage.setImageDrawable(this.context.getResources().getDrawable(lineTypeDrawId));

            int lineNumberIndex = this.findLineIndex(transport.getLineName());
            // Line number image
            if (lineNumberIndex >= 0) {
                int lineNumberDrawId = this.lineNameIds.keyAt(lineNumberIndex);
                // Funicular, metro and tram icons are 20 dp wide, and all others are 32 dp.
                if ("funiculaire".equals(lineType) || "metro".equals(lineType) || "tramway".equals(lineType)) {
                    viewHolder.lineNumberImage.getLayoutParams().width = Utils.dpToPx(20.0f, this.context);
                } else {
                    viewHolder.lineNumberImage.getLayoutParams().width = Utils.dpToPx(32.0f, this.context);
                }
                viewHolder.lineNumberImage.setImageDrawable(this.context.getResources().getDrawable(lineNumberDrawId));
                // Text is cleared so a recycled row shows only the icon.
                viewHolder.lineNumber.setText("");
            } else {
                // This line name has no icon, so it is shown as text and any recycled icon is
                // dropped.
                viewHolder.lineNumberImage.setImageDrawable(null);
                viewHolder.lineNumber.setText(transport.getLineName());
            }
        } else {
            // Unknown line type: both icons are cleared and the name is shown as text.
            viewHolder.lineTypeImage.setImageDrawable(null);
            viewHolder.lineNumberImage.setImageDrawable(null);
            viewHolder.lineNumber.setText(transport.getLineName());
        }
        // Reset to visible because the branches below may hide these views, and a recycled row
        // would otherwise keep them hidden.
        viewHolder.nextDeparture.setVisibility(View.VISIBLE);
        viewHolder.followingDeparture.setVisibility(View.VISIBLE);
        // Missing entries default to false, so only positions passed to animatePosition animate.
        if ((Boolean) animatedPositions.get(position,
                                            false)) {
            TclLog.debug(TAG,
                     "La vue a ete rafraichi avec animation");
            AlphaAnimation alpha = new AlphaAnimation(0,
                                                      1);
            // Each animation lasts 1200 ms, and fill-after keeps the end alpha once it stops.
            alpha.setDuration(1200);
            alpha.setFillAfter(true);
            AlphaAnimation alphaOut = new AlphaAnimation(1,
                                                         0);
            alphaOut.setDuration(1200);
            alphaOut.setFillAfter(true);
            viewHolder.schedules.startAnimation(alphaOut);
            // Three cases are handled. An empty next departure shows the not-available text and
            // hides the following one. When both departures are present, next is shown and
            // following is shown unless it is empty. Anything else, such as a next of "3 min" with
            // a null following, hides both.
            if (transport.getNextDeparture() != null && ("".equals(transport.getNextDeparture()))) {
                viewHolder.nextDeparture.setText(R.string.notAvailable);
                viewHolder.followingDeparture.setVisibility(View.GONE);
            } else if (transport.getNextDeparture() != null && transport.getFollowingDeparture() != null) {
                // Prochain
                viewHolder.nextDeparture.setText(transport.getNextDeparture());
                // Suivant
                if ("".equals(transport.getFollowingDeparture())) {
                    // An empty following departure hides its view while the next departure stays
                    // shown.
                    viewHolder.followingDeparture.setVisibility(View.GONE);
                } else {
                    viewHolder.followingDeparture.setText(transport.getFollowingDeparture());
                }
            } else {
                viewHolder.nextDeparture.setVisibility(View.GONE);
                viewHolder.followingDeparture.setVisibility(View.GONE);
            }
            // Started after the texts are set, so the fade-in shows the new values.
            viewHolder.schedules.startAnimation(alpha);
            // Clearing the mark makes later refreshes of this position plain until animatePosition
            // is called again.
            this.animatedPositions.put(position,
                                       false);
            convertView.setTag(viewHolder);
        } else {
            TclLog.debug(TAG,
                     "La vue a ete rafraichi");
            // Same departure rules as the animated branch, without the fade.
            if (transport.getNextDeparture() != null && ("".equals(transport.getNextDeparture()))) {
                viewHolder.nextDeparture.setText(R.string.notAvailable);
                viewHolder.followingDeparture.setVisibility(View.GONE);
            } else if (transport.getNextDeparture() != null && transport.getFollowingDeparture() != null) {
                // Prochain
                viewHolder.nextDeparture.setText(transport.getNextDeparture());
                // Suivant
                if ("".equals(transport.getFollowingDeparture())) {
                    viewHolder.followingDeparture.setVisibility(View.GONE);
                } else {
                    viewHolder.followingDeparture.setText(transport.getFollowingDeparture());
                }
            } else {
                viewHolder.nextDeparture.setVisibility(View.GONE);
                viewHolder.followingDeparture.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Returns the index of the first value equal to the name in the line-number array, or -1. The
     * caller passes that index, not a key, to keyAt.
     */
    private int findLineIndex(final String lineNumber) {
        int lineIndex = -1;
        for (int i = 0; i < this.lineNameIds.size(); i++) {
            if (((String) lineNameIds.valueAt(i)).equals(lineNumber)) {
                lineIndex = i;
                break;
            }
        }
        return lineIndex;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        if (this.items == null || this.items.size() <= position || this.items.get(position) == null) {
            // No element at this position or there is a hole in dataset
            return null;
        } else {
            return this.items.get(position);
        }

    }

    @Override
    public long getItemId(final int position) {
        // Also returns -1 when the item's id is null; otherwise returns the id converted by
        // getIdAsLong.
        if (this.items == null || this.items.size() <= position || this.items.get(position) == null
            || ((AvailableTransport) this.items.get(position)).getId() == null) {
            // Positions or item not in dataset or there is a hole in dataset
            return -1;
        } else {
            return ((AvailableTransport) this.items.get(position)).getIdAsLong();
        }
    }

    /**
     * Only records the mark. The fade shows when getView next binds this position, and this method
     * does not trigger that bind.
     */
    public void animatePosition(final int position) {
        animatedPositions.put(position,
                              true);
    }
}
