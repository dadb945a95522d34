// Stand-in for the OpenJUMP workbench (the host that loads the extension): only what the project calls.
package com.vividsolutions.jump.task;

/** Progress reporting for a threaded plug-in; the project reports none. */
public interface TaskMonitor {
}
