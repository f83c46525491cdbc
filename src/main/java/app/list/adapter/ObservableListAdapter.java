/*
 * A RecyclerView adapter that is also a List. Each mutating method changes the backing ArrayList
 * and then sends the matching notify call so that the list view updates. Mutations hold the lock
 * object, but reads, iterators and subList go straight to the list without it. Subclasses still
 * supply holder creation, binding and the item count.
 */
package app.list.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ObservableListAdapter<E, VH extends RecyclerView.ViewHolder> extends
    RecyclerView.Adapter<VH> implements List<E> {

  /**
   * getData returns this same list, so changes made through it send no notification.
   */
  public final List<E> items;
  public final Object lock = new Object();

  public List<E> getData() {
    return items;
  }

  public ObservableListAdapter() {
    super();
    this.items = new ArrayList<>();
  }

  @Override
  public boolean add(E elem) {
    synchronized (lock) {
      // The size taken before the add is the new item's position; for example, with 4 items the
      // new one is at 4.
      int index = items.size();
      boolean added = items.add(elem);
      if (added) {
        notifyItemInserted(index);
      }
      return added;
    }
  }

  @Override
  public void add(int position, E object) {
    synchronized (lock) {
      items.add(position, object);
      notifyItemInserted(position);
    }
  }

  @Override
  public boolean addAll(int position, @NonNull Collection<? extends E> collection) {
    synchronized (lock) {
      boolean changed = items.addAll(position, collection);
      if (changed) {
        notifyItemRangeInserted(position, collection.size());
      }
      return changed;
    }
  }

  @Override
  public void clear() {
    synchronized (lock) {
      int itemCount = items.size();
      // Clearing an empty list sends no notification.
      if (itemCount > 0) {
        this.items.clear();
        notifyItemRangeRemoved(0, itemCount);
      }
    }
  }

  @Override
  public boolean contains(Object object) {
    return items.contains(object);
  }

  @Override
  public boolean containsAll(@NonNull Collection<?> collection) {
    if (collection == null) return false;
    return items.containsAll(collection);
  }

  @Override
  public E get(int i) {
    // Returns null for an empty list instead of throwing; on a non-empty list, a bad index still
    // throws from the ArrayList.
    if (items == null || items.isEmpty()) {
      return null;
    } else {
      return items.get(i);
    }
  }

  @Override
  public int indexOf(Object object) {
    return items.indexOf(object);
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }

  @Override
  @NonNull
  public Iterator<E> iterator() {
    return items.iterator();
  }

  @Override
  public int lastIndexOf(Object object) {
    return items.lastIndexOf(object);
  }

  @Override
  @NonNull
  public ListIterator<E> listIterator() {
    return items.listIterator();
  }

  @Override
  @NonNull
  public ListIterator<E> listIterator(int location) {
    return items.listIterator(location);
  }

  @Override
  public boolean remove(Object object) {
    synchronized (lock) {
      // The index is looked up before removal, and it matches the first occurrence that
      // remove(Object) deletes.
      int index = indexOf(object);
      boolean changed = items.remove(object);
      if (changed) notifyItemRemoved(index);
      return changed;
    }
  }

  @Override
  public E remove(int index) {
    synchronized (lock) {
      E removed = items.remove(index);
      // An invalid index throws from the ArrayList before any notification is sent.
      notifyItemRemoved(index);
      return removed;
    }
  }

  @Override
  public boolean removeAll(@NonNull Collection<?> collection) {
    boolean changed = false;
    Iterator<E> iter = items.iterator();
    while (iter.hasNext()) {
      E obj = iter.next();
      if (collection.contains(obj)) {
        synchronized (lock) {
          // Every earlier equal element has already been removed, so indexOf finds the current
          // element's position. The lock is held for each element, not for the whole loop.
          int index = indexOf(obj);
          iter.remove();
          notifyItemRemoved(index);
          changed = true;
        }
      }
    }
    return changed;
  }

  @Override
  public boolean retainAll(@NonNull Collection<?> collection) {
    boolean changed = false;
    Iterator<E> iter = items.iterator();
    while (iter.hasNext()) {
      E obj = iter.next();
      if (!collection.contains(obj)) {
        synchronized (lock) {
          // This works as in removeAll: earlier equal elements also failed the contains check and
          // are gone, so the index is current.
          int index = indexOf(obj);
          iter.remove();
          notifyItemRemoved(index);
          changed = true;
        }
      }
    }
    return changed;
  }

  @Override
  public E set(int i, E object) {
    synchronized (lock) {
      E prev = items.set(i, object);
      // Notifies only when the new value differs by equals; a null replaced by null counts as
      // unchanged.
      if (prev == null ? object != null : !prev.equals(object)) {
        notifyItemChanged(i);
      }
      return prev;
    }
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  @NonNull
  public List<E> subList(int start, int end) {
    return items.subList(start, end);
  }

  @Override
  @NonNull
  public Object[] toArray() {
    return items.toArray();
  }

  @Override
  @NonNull
  public <T> T[] toArray(@NonNull T[] array) {
    return items.toArray(array);
  }

  @Override
  public boolean addAll(@NonNull Collection<? extends E> collection) {
    if (collection == null) {
      return false;
    } else {
      synchronized (lock) {
        boolean changed = items.addAll(collection);
        if (changed) {
          // Appends at the end but redraws the whole list, unlike the positional addAll, which
          // sends a range insert.
          notifyDataSetChanged();
        }
        return changed;
      }
    }
  }
}
