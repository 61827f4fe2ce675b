/*
 * Maps /sys/webix so that index renders one fixed HTML template without setting attributes.
 */
package com.calleto.web.sys.webix;

import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseController;

@MappingTo("/sys/webix")
public class WebixController extends BaseController {
    public void index() {
        render("/templates/webix/index.html");
    }
}
