package com.tormelin.common.task;

/**
 * Marks an object that starts tasks on the shared executor under its own pool id.
 */
public interface TaskOwner
{
}
