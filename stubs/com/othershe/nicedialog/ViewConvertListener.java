// Stand-in replacement for NiceDialog's ViewConvertListener, written for this project from the app's
// calls: `object : ViewConvertListener() { override fun convertView(holder, dialog) }`.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
