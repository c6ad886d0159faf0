/*
 * Builds each list row by inflating `listview_item` and filling it from the `DMSItemData` at that
 * position, which it wraps in a `DMSPayload`. The text shows the item's description as small blue
 * HTML; for barcode or QR payloads it adds the payload's barcode type, lowercased, on its own
 * line. The icon is chosen by payload kind. Any exception is logged and the row is returned
 * however far it got, including null.
 */
package com.talbemex.DMSUtils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.DMSDemo.R;
import com.talbemex.dms.DMSPayload;

import java.util.List;

public class DMSListviewAdapter extends ArrayAdapter<DMSItemData> 
	{
		private Context mContext = null;
		private List<DMSItemData> mItems = null;

		public DMSListviewAdapter(Context aContext,List<DMSItemData> aItems) 
			{
			super(aContext,R.layout.listview_item,aItems);
			mContext = aContext;
			mItems = aItems;
			}

		@Override
		public View getView(int position,View convertView,ViewGroup parent)
			{
			View rowView = null;
			try
				{
				// Without a parent or context no row is inflated and null is returned.
				if(parent != null && mContext != null)
					{
					LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A new row is inflated on each call; `convertView` is not used.
					rowView = inflater.inflate(R.layout.listview_item,parent,false);
				
					// An out-of-range position, or an empty or null list, returns the inflated row
					// with its views left unset.
					if(mItems != null && mItems.size() > 0 && position >= 0 && position < mItems.size())
						{
						DMSItemData data = mItems.get(position);
						if(data != null && data.mPayloadId != null)
							{
							DMSPayload payload = new DMSPayload(data.mPayloadId);

							TextView textview = (TextView)rowView.findViewById(R.id.textview);
							ImageView imageview = (ImageView)rowView.findViewById(R.id.imageview);
							if(textview != null && imageview != null)
								{
								String notes = "";
								if(payload.isBarCode() || payload.isQRCode())
									{
									notes = "<br /><i><small>" + payload.getBarcodeType().toLowerCase() + "</small></i><br />";
									}

								textview.setText(Html.fromHtml("<small><font color = \"blue\">" + data.mDescription + "</font></small>" + notes));

								// Icon priority is audio, then QR, then barcode; a payload that is
								// more than one kind gets the first match.
								int imageID = -1;
								if(imageID == -1 && data.mPayloadId != null)
									{
									if(payload.isAudio() == true)
										imageID = R.drawable.audio_icon;
									else if(payload.isQRCode() == true)
										imageID = R.drawable.qrcode_icon;
									else if(payload.isBarCode() == true)
										imageID = R.drawable.barcode_icon;
									}

								// With no kind icon, the item's own bitmap is shown if present,
								// otherwise the logo resource.
								if(imageID == -1)
									{ 
									if(data.mBitmap != null)
										imageview.setImageBitmap(data.mBitmap);
									else if(payload.isQRCode() == false)
										imageID = R.drawable.talbemex_logo; 
									}

								// Runs only when a resource was chosen, so a bitmap set above is
								// not overwritten.
								if(imageID != -1)
									imageview.setImageResource(imageID);
								}
							}
						}
					}
				}
			catch(Exception e)
				{
				DMSDebugLog.Write("ListviewAdapter.getView",e);
				}
			return(rowView);
			} 
		}
