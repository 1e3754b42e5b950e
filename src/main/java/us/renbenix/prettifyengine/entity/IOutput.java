/*
 * Two boolean hooks, getOutput and clear, each taking a long context handle.
 */
package us.renbenix.prettifyengine.entity;

public interface IOutput {
    public boolean getOutput(long ctx);

    public boolean clear(long ctx);
}
