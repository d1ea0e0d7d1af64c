// Stand-in for Paper's scheduler: main-thread tasks run when the server ticks (20 a second), asynchronous ones on worker threads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stand-in worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long due;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, delay, period);
        tasks.add(task);
        return task;
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", e);
        }
    }

    private void runAsync(Task task) {
        running.incrementAndGet();
        workers.execute(() -> {
            try {
                run(task);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** One server tick: the tasks that are due run, the main-thread ones here and in the order they fall due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due <= currentTick) {
                    due.add(task);
                    if (task.period > 0) {
                        task.due = currentTick + task.period;
                    } else {
                        tasks.remove(task);
                    }
                }
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task task : due) {
            if (task.owner.isEnabled()) {
                if (task.sync) {
                    run(task);
                } else {
                    runAsync(task);
                }
            }
        }
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /** Waits until no asynchronous task is running (ten seconds at most). */
    public void awaitAsync() {
        long end = System.currentTimeMillis() + 10_000;
        while (running.get() > 0 && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
    }

    public void shutdown() {
        workers.shutdown();
        try {
            workers.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task async = new Task(plugin, task, false, 0, 0);
        // Bukkit's scheduler hands an asynchronous task to its worker pool only at the next tick.
        // This stub starts it on a worker at once, so the task may run before tick() is ever
        // called.
        runAsync(async);
        return async;
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin);
    }
}
