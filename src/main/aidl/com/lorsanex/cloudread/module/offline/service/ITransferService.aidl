package com.lorsanex.cloudread.module.offline.service;

import com.lorsanex.cloudread.module.offline.service.Queue;

// The transfer service: the offline-news package queue and the cloud-disk transfer list.
interface ITransferService {
	void download(in Queue queue);
	List<Queue> getQueueList();
	void pauseQueueList();
	void pauseQDiskList();
	void cancelQueue(int id);
	boolean clearQueueList(int flage);
	void downloadQDisk(in Queue disk);
	void uploadQDisk(in Queue disk);
	void deleteQDiskList(int id);
	void cancelQDisk(int id);
	void retryQDisk(int id);
	List<Queue> getQDiskList();
	void getQueueListFromDb();
	void firstGetFileInfo();
	void getUDListFromDb();
}
