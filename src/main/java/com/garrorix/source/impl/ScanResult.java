package com.garrorix.source.impl;

import java.util.List;

/** 扫描 server 线程返回的累积汇总：有候选 + 总 BE 数 + Tom BE 数，用于诊断日志。 */
record ScanResult(List<SourceTomsStorage.FoundTE> found, int totalBes, int tomBes) {}
