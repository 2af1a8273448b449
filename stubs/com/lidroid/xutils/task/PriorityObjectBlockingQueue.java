// Stand-in for xUtils 2's PriorityObjectBlockingQueue (com.lidroid.xutils.task): the task queue of
// the app's thread pool. That queue orders its own priority objects first; the app queues plain
// Runnables, which it keeps first in, first out, as this queue does.
package com.lidroid.xutils.task;

import java.util.concurrent.LinkedBlockingQueue;

public class PriorityObjectBlockingQueue<E> extends LinkedBlockingQueue<E> {
}
