/*
 * Two boolean hooks, setInput and clear, each taking a long context handle.
 */
package us.renbenix.prettifyengine.entity;

public interface IInput {
    public boolean setInput(long ctx);

    public boolean clear(long ctx);
}
