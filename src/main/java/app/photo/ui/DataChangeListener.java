/*
 * No-argument callback that the adapters here fire after their selection changes.
 */
package app.photo.ui;

public interface DataChangeListener<T> {

    public void onChanged();
}
