package com.ralvanex.yam.model.location;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One locality of the Australia Post postcode search, every field as the service sent it.
 */
@NoArgsConstructor
@Getter
@Setter
public class Locality implements Serializable {

    private String id;
    private String category;
    private String location;
    private String postcode;
    private String state;
    private String latitude;
    private String longitude;
}
