package com.ralvanex.yam.jsf;

import com.ralvanex.yam.model.dms.Node;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

import lombok.Getter;
import lombok.Setter;

/**
 * The DMS node a page shows. The page receives it as the request parameter "node", in the
 * "className#id" form of the BaseConverter.
 */
@Named
@RequestScoped
@Getter
@Setter
public class NodeView {

    private Node node;
}
