package com.zenvabex.sdkinteractivity.model.contents;

import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;

/**
 * This is a class that represents and manages an unknown content
 * received from the service.
 */
public class AMUnknownContentModel extends AMContentModel {}
