// Bukkit API stand-in: not served here.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler{

    EventPriority priority() default EventPriority.NORMAL;

    boolean ignoreCancelled() default false;
}
