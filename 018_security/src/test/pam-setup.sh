#!/bin/sh
# PAM service "lwi" (the service of the install's JAAS entry JaasLogin) for the login
# tests and examples: pam_userdb checks the password against a db made here, holding
# user "lwiuser" with password "lwipass". Needs root, libpam-modules and db-util (db_load).
set -e
mkdir -p /var/lib/lwi
rm -f /var/lib/lwi/users.db
printf 'lwiuser\nlwipass\n' | db_load -T -t hash /var/lib/lwi/users.db
cat > /etc/pam.d/lwi <<'PAM'
auth    required pam_userdb.so db=/var/lib/lwi/users crypt=none
account required pam_userdb.so db=/var/lib/lwi/users
PAM
