/*
 * Holds pending tasks in a priority heap and hands them out lowest priority value first, then
 * oldest enqueue time, then insertion sequence. Callers offer tasks, peek or poll the head, and
 * can scan the pending set with filter, or with getPending, which picks queued big-data tasks
 * whose priority value is not above a given task's.
 */
package com.yf.lib.bluetooth.device;

import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class TaskQueue<T extends TaskQueue.Task> {

	private final static String tag = Logger.join("YFBT", "TaskQueue");
	// Tasks are dispatched by priority and then FIFO
	private PriorityQueue<Entry<T>> queue;

	public TaskQueue() {
		Comparator<Entry<T>> queueComparator = new Comparator<Entry<T>>() {
			@Override
			public int compare(Entry<T> e1, Entry<T> e2) {
				if (e1.task.getPriority() != e2.task.getPriority()) {
					// A smaller priority value sorts first: priorities 1 and 3 give -2, so the
					// priority 1 task is polled first.
					return e1.task.getPriority() - e2.task.getPriority();
				}
				if (e1.enqueueTime != e2.enqueueTime) {
					return (int) (e1.enqueueTime - e2.enqueueTime);
				}
				return e1.sequence - e2.sequence;
			}
		};
		queue = new PriorityQueue<>(5, queueComparator);
	}

	public boolean offer(T task) {
		if (task == null) {
			return false;
		}
		Entry<T> entry = new Entry<>();
		entry.task = task;
		// Sequence is the queue size at insertion and only breaks ties between tasks enqueued in
		// the same millisecond.
		entry.sequence = queue.size();
		boolean result = queue.offer(entry);
		Logger.debugAndRecord(tag, "offer:" + task + " is " + result);
		return result;
	}

	public T peek() {
		Entry<T> entry = queue.peek();
		if (entry != null) {
			Logger.debugAndRecord(tag, "peek:" + entry.task);
			return entry.task;
		}
		return null;
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public void clear() {
		queue.clear();
	}

	public T poll() {
		Entry<T> entry = queue.poll();
		if (entry != null) {
			Logger.debugAndRecord(tag, "poll:" + entry.task + " waitMs:" + (System.currentTimeMillis() - entry.enqueueTime));
			return entry.task;
		}
		return null;
	}

	public List<T> getPending(T task) {
		return filter(task, new Comparator<Task>() {
			@Override
			public int compare(Task base, Task task1) {
				// Returning 1 excludes the entry, since filter keeps only results of zero or less;
				// a big-data task with priority 3 against a base of 5 gives -2 and is kept, one
				// with 7 gives 2 and is dropped.
				if (base == null || task1 == null || !task1.isBigData()) {
					return 1;
				}
				return task1.getPriority() - base.getPriority();
			}
		});
	}

	public List<T> filter(T base, Comparator<Task> comparator) {
		// An empty queue yields null rather than an empty list; a null comparator copies every
		// task, in the heap's unsorted iteration order.
		if (queue == null || queue.isEmpty()) {
			return null;
		}
		List<T> subList = new ArrayList<>();
		for (Entry<T> entry : queue) {
			if (comparator == null) {
				subList.add(entry.task);
			} else if (entry.task != null && comparator.compare(base, entry.task) <= 0) {
				subList.add(entry.task);
			}
		}
		Logger.debugAndRecord(tag, "base:" + base + ",subList:" + subList);
		return subList;
	}

	public static class Entry<T extends Task> {
		public T task;
		public long enqueueTime = System.currentTimeMillis();
		public int sequence;
	}

	public static abstract class Task {
		protected int priority;
		protected String name;
		protected boolean realTime = false;
		protected boolean bigData = false;

		public int getPriority() {
			return priority;
		}

		public boolean isBigData() {
			return bigData;
		}

		public boolean isRealTime() {
			return realTime;
		}

		@Override
		public String toString() {
			String mName = "name:" + name;
			String mPriority = ",priority:" + priority;
			String mIsRealTime = ",isRealTime:" + realTime;
			String mIsBigData = ",isBigData:" + bigData;
			return "{" + mName + mPriority + mIsRealTime + mIsBigData + "}";
		}
	}
}
