// Stand-in for the Bukkit server API: the listeners' event handlers, and the server's way to call them.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	ArrayList<Method> handlers = new ArrayList<Method>();
	ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * The plugin argument is ignored, whereas Bukkit ties handlers to it and drops them when it is
	 * disabled.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(method);
				listeners.add(listener);
			}
		}
	}

	public void callEvent(Event event) {
		for (EventPriority priority : EventPriority.values()) {
			for (int i = 0; i < handlers.size(); i++) {
				EventHandler handler = handlers.get(i).getAnnotation(EventHandler.class);
				if (handler.priority() != priority || !handlers.get(i).getParameterTypes()[0].isInstance(event))
					continue;
				if (handler.ignoreCancelled() && event.isCancelled())
					continue;
				try {
					handlers.get(i).invoke(listeners.get(i), event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
