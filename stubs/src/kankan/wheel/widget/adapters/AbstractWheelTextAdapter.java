/*
 * Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters): a wheel
 * adapter whose items show a text (getItemText) in an item layout (or a plain TextView when the
 * layout is NO_RESOURCE), in the TextView with the item text id (or the item view itself).
 * notifyDataChangedEvent, public here, makes the wheels that show it rebuild their items.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			if (itemResourceId == NO_RESOURCE) {
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				view = textView;
			} else {
				view = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView textView;
		if (itemTextResourceId == NO_RESOURCE) {
			textView = view instanceof TextView ? (TextView) view : null;
		} else {
			textView = (TextView) view.findViewById(itemTextResourceId);
		}
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	public void notifyDataChangedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
			observer.onChanged();
		}
	}
}
