/*
 * Provides a lazily created singleton front for resource transfers. The first getICResourceClient
 * call builds one ICResourceClient, initialises it and starts its loop thread. Download and upload
 * behave identically, both queueing the task under the chat id, and the remaining calls pass
 * straight through to the client.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 资源管理逻辑控制
 *
 */
public class ICResourceControl {

	private static ICResourceControl mICResourceControl;
	private static volatile ICResourceClient iCResourceClient;

	public static ICResourceControl getInstance() {
		if (mICResourceControl == null) {
			synchronized (ICResourceControl.class) {
				if (mICResourceControl == null) {
					mICResourceControl = new ICResourceControl();
				}
			}
		}
		return mICResourceControl;
	}

	private ICResourceControl() {

	}

	public ICResourceClient getICResourceClient() {
		// The client is assigned to the volatile field only after init, so other threads never see
		// it without its map and workers. Its thread is started only once, inside the lock.
		if (iCResourceClient == null) {
			synchronized (ICResourceClient.class) {
				if (iCResourceClient == null) {
					ICResourceClient client = new ICResourceClient();
					client.init();
					iCResourceClient = client;
					new Thread(client).start();
				}
			}

		}
		return iCResourceClient;
	}

	public void stop() {
		getICResourceClient().close();
	}

	public void setFirstTaskChatId(String firstTaskChatId) {
		getICResourceClient().setFirstTaskChatId(firstTaskChatId);
	}

	public void removeFirstTaskChatId() {
		getICResourceClient().removeFirstChatId();
	}

	public String getFirstTaskChatId() {
		return getICResourceClient().getFirstTaskChatId();
	}

	public void download(String chatId, ResourceTask task) {
		getICResourceClient().addTask(chatId, task);
	}

	public void upload(String chatId, ResourceTask task) {
		getICResourceClient().addTask(chatId, task);
	}

	@Override
	public void finalize() throws Throwable {

	}
}
