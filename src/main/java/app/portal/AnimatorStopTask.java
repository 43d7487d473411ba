/*
 * Runnable that stops the animator held by the given close handler when run on its own thread.
 */
package app.portal;

final class AnimatorStopTask implements Runnable
{
	private WindowCloseHandler handler;
	
	AnimatorStopTask(WindowCloseHandler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		handler.animator.stop();
	}
}
