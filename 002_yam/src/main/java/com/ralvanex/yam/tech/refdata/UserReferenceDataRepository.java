package com.ralvanex.yam.tech.refdata;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reference data of the client: all users, loaded from the UserService. CDI does not inherit the
 * producer fields of AbstractReferenceDataRepository, so the user lists are produced here.
 */
@Singleton
public class UserReferenceDataRepository extends AbstractReferenceDataRepository<List<User>> {

    private static final Logger log = LoggerFactory.getLogger(UserReferenceDataRepository.class);

    @Inject
    private UserService<? extends User> userService;

    @Override
    protected List<User> loadReferenceData() {
        List<User> all = new ArrayList<>(userService.findAllUsers());
        log.debug("Loaded {} users", all.size());
        return all;
    }

    @Override
    protected void updateReferenceData(List<User> data) {
        setAllWithNull(users, usersWithNull, data);
    }

    @Produces
    @RefData
    public ObservableList<User> produceUsers() {
        return users;
    }

    @Produces
    @RefDataWithNull
    public ObservableList<User> produceUsersWithNull() {
        return usersWithNull;
    }
}
