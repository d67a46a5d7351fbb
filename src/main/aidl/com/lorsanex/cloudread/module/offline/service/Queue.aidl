package com.lorsanex.cloudread.module.offline.service;

parcelable Queue;
