/*
 * Lists transport lines with a checkbox on each row so the user can pick lines; getTransports
 * returns the picked entries through AvailableTransport.getSelected. Each row shows an icon for
 * the line type and either an icon or the plain name for the line. Both icons are looked up in
 * SparseArrays from NameLineToDrawableId, whose keys serve as drawable resource ids and whose
 * values are names. Rows are recycled through a ViewHolder. The checkbox tag carries the transport
 * the row currently shows, so the one listener per view writes to the right item.
 */
package com.cynolia.livedepartureboard.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.model.NameLineToDrawableId;
import com.cynolia.livedepartureboard.utils.StringUtils;
import com.cynolia.livedepartureboard.utils.Utils;

import java.util.List;

public class AvailableTransportAdapter extends ArrayAdapter {

    private int layoutResource;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list handed to the superclass; the selection flags live on its elements.
     */
    private List transports;
    private SparseArray drawableIds;
    private SparseArray lineNameIds;

    public AvailableTransportAdapter(final Context context, final int layoutResource, final List transports) {
        super(context,
              layoutResource,
              transports);
        this.layoutResource = layoutResource;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.drawableIds = NameLineToDrawableId.getInstance().getLineTypeDrawables();
        this.lineNameIds = NameLineToDrawableId.getInstance().getLineNumberDrawables();
        this.transports = transports;
    }

    public List getTransports() {
        return AvailableTransport.getSelected(this.transports);
    }

    static class ViewHolder {

        TextView lineNumber;
        TextView direction;
        TextView directionName;
        ImageView lineTypeImage;
        ImageView lineNumberImage;
        CheckBox checkbox;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResource,
                                                null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.lineNumber = (TextView) convertView.findViewById(R.id.text_line_number);
            viewHolder.directionName = (TextView) convertView.findViewById(R.id.direction_name);
            viewHolder.direction = (TextView) convertView.findViewById(R.id.direction);
            viewHolder.lineTypeImage = (ImageView) convertView.findViewById(R.id.image_line_type);
            viewHolder.lineNumberImage = (ImageView) convertView.findViewById(R.id.image_line_number);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // Created once per inflated view. It reads the tag when the box changes, because a
            // recycled row shows other transports later.
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((AvailableTransport)viewHolder.checkbox.getTag()).setSelected(isChecked);
                }
            });
            convertView.setTag(viewHolder);
            viewHolder.checkbox.setTag(transports.get(position));
        }
        else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The retag happens before setChecked below, which fires the listener. In the other
            // order, the previous transport would receive this row's checked state.
            viewHolder.checkbox.setTag(transports.get(position));
        }
        final AvailableTransport transport = (AvailableTransport) this.transports.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.checkbox.setChecked(transport.isSelected());
        viewHolder.directionName.setText(transport.getDirectionName());
        viewHolder.direction.setText(this.context.getString(R.string.direction_list));
        final String lineType = NameLineToDrawableId.getInstance().getLineType(transport.getLineName());
        if (StringUtils.isNotEmpty(lineType)) {
            // Finds the entry whose value is this line type and uses its key as the drawable id.
            int lineTypeIndex = this.drawableIds.indexOfValue(lineType);
            int lineTypeDrawId = this.drawableIds.keyAt(lineTypeIndex);
            viewHolder.lineTypeImage.setImageDrawable(this.context.getResources().getDrawable(lineTypeDrawId));

            int lineNumberIndex = this.findLineIndex(transport.getLineName());
            // Line number image
            if (lineNumberIndex >= 0) {
                int lineNumberDrawId = this.lineNameIds.keyAt(lineNumberIndex);
                // Funicular, metro and tram icons get a width of 20 dp, and all other icons get 32
                // dp.
                if ("funiculaire".equals(lineType) || "metro".equals(lineType) || "tramway".equals(lineType)) {
                    viewHolder.lineNumberImage.getLayoutParams().width = Utils.dpToPx(20.0f, this.context);
                } else {
                    viewHolder.lineNumberImage.getLayoutParams().width = Utils.dpToPx(32.0f, this.context);
                }
                viewHolder.lineNumberImage.setImageDrawable(this.context.getResources().getDrawable(lineNumberDrawId));
                // Cleared so the icon alone shows the line and no text is left over from a
                // recycled row.
                viewHolder.lineNumber.setText("");
            } else {
                // This line name has no icon, so the image is cleared and the name is shown as
                // text instead.
                viewHolder.lineNumberImage.setImageDrawable(null);
                viewHolder.lineNumber.setText(transport.getLineName());
            }
        }
        else {
            viewHolder.lineTypeImage.setImageDrawable(null);
            viewHolder.lineNumberImage.setImageDrawable(null);
            viewHolder.lineNumber.setText(transport.getLineName());
        }
        return convertView;
    }

    /**
     * Returns the index, not the key, of the first value equal to the given name, or -1. A null
     * name matches nothing.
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
}
